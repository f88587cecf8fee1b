// Stand-in for Minecraft (the host, not served here): chat text, literal or translatable; getString()
// renders a translatable through assets/<namespace>/lang/en_us.json on the classpath (the namespace
// being the key's second part), or gives the key itself when there is none.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        if (args == null) {
            return text;
        }
        String[] parts = text.split("\\.");
        // The language file comes from the key's second dot-separated part, so key a.b.c reads
        // assets/b/lang/en_us.json. Minecraft looks up every key in one merged table.
        String pattern = parts.length > 1 ? language(parts[1]).getOrDefault(text, text) : text;
        try {
            // String.format also accepts %d and other specifiers that Minecraft's translation
            // formatting rejects.
            return String.format(pattern, Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray());
        } catch (IllegalFormatException malformed) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            try (InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                return in == null ? Map.of() : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
    }
}
