// Stand-in for the LuckPerms mod (not served here; only its API, net.luckperms:api, is): a small working
// implementation of the API members the mod calls, built from java.lang.reflect.Proxy. It keeps groups
// with parent groups and permission nodes and users with groups and permission nodes, fed by the example
// host's `lp` verbs, and posts UserDataRecalculateEvent to subscribers when a user's data changes.
package examplehost;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
    private static final String USAGE = "Usage: lp creategroup G | lp group G parent add P | lp group G permission set NODE"
            + " | lp user NAME parent add|remove G | lp user NAME permission set|unset NODE";

    private final Map<String, Holder> groups = new LinkedHashMap<>();
    private final Map<UUID, Holder> users = new HashMap<>();
    private final List<Consumer<Object>> subscribers = new ArrayList<>();
    /**
     * Every method called on these query options throws UnsupportedOperationException. The context
     * manager and the registry hand out this same object whatever they are asked for. The real
     * LuckPerms QueryOptions answers its methods.
     */
    private final QueryOptions options = proxy(QueryOptions.class, Map.of());
    private final LuckPerms api = proxy(LuckPerms.class, Map.of(
            "getUserManager", none -> proxy(UserManager.class, Map.of(
                    "getUser", args -> users.containsKey((UUID) args[0]) ? user((UUID) args[0]) : null,
                    "loadUser", args -> CompletableFuture.completedFuture(user((UUID) args[0])))),
            "getGroupManager", none -> proxy(GroupManager.class, Map.of(
                    "getGroup", args -> groups.containsKey(lower(args[0])) ? group(lower(args[0])) : null)),
            "getContextManager", none -> proxy(ContextManager.class, Map.of("getQueryOptions", args -> Optional.of(options))),
            "getQueryOptionsRegistry", none -> proxy(QueryOptionsRegistry.class, Map.of("defaultNonContextualOptions", args -> options)),
            "getEventBus", none -> proxy(EventBus.class, Map.of("subscribe", this::subscribe))));

    private static final class Holder {
        private final Set<String> parents = new LinkedHashSet<>();
        private final Set<String> permissions = new LinkedHashSet<>();
    }

    /** Registers the instance with LuckPermsProvider, or unregisters LuckPerms when it is null. */
    public static void register(LuckPermsStandIn instance) throws ReflectiveOperationException {
        Method method = instance == null ? LuckPermsProvider.class.getDeclaredMethod("unregister")
                : LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        method.setAccessible(true);
        method.invoke(null, instance == null ? new Object[0] : new Object[] {instance.api});
    }

    /** Runs one `lp` command (its words after "lp") and gives the reply. */
    public String execute(String[] words, Function<String, UUID> userIdOfName) {
        if (words.length == 2 && words[0].equals("creategroup")) {
            groups.putIfAbsent(lower(words[1]), new Holder());
            return "Group " + lower(words[1]) + " created";
        }
        boolean isUser = words.length == 5 && words[0].equals("user");
        boolean add = words.length == 5 && (words[3].equals("add") || words[3].equals("set"));
        if (!isUser && !(words.length == 5 && words[0].equals("group"))
                || !add && !words[3].equals("remove") && !words[3].equals("unset")
                || !words[2].equals("parent") && !words[2].equals("permission")) {
            return USAGE;
        }
        boolean parent = words[2].equals("parent");
        String value = parent ? lower(words[4]) : words[4];
        Holder holder = isUser ? users.computeIfAbsent(userIdOfName.apply(words[1]), id -> new Holder()) : groups.get(lower(words[1]));
        if (holder == null || parent && !groups.containsKey(value)) {
            return "Group " + (holder == null ? words[1] : value) + " does not exist";
        }
        Set<String> target = parent ? holder.parents : holder.permissions;
        if (add ? !target.add(value) : !target.remove(value)) {
            return words[1] + " unchanged";
        }
        users.forEach((id, user) -> {
            if (user == holder || !isUser && inherited(user).contains(lower(words[1]))) {
                UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, Map.of("getUser", args -> user(id)));
                List.copyOf(subscribers).forEach(subscriber -> subscriber.accept(event));
            }
        });
        return words[1] + ": " + words[2] + " " + words[3] + " " + value;
    }

    @SuppressWarnings("unchecked")
    private Object subscribe(Object[] args) {
        // Only the handler in args[1] is kept and the event class is ignored, so each subscriber
        // receives every posted event. Null comes back here, where the LuckPerms EventBus returns
        // an EventSubscription.
        subscribers.add((Consumer<Object>) args[1]);
        return null;
    }

    private User user(UUID id) {
        Holder holder = users.computeIfAbsent(id, key -> new Holder());
        // Gives only TRUE or UNDEFINED and ignores contexts, since no node here can be set false.
        // LuckPerms answers FALSE for a node set to false.
        CachedPermissionData permissionData = proxy(CachedPermissionData.class, Map.of("checkPermission", args ->
                holder.permissions.contains(args[0]) || inherited(holder).stream().anyMatch(name -> groups.get(name).permissions.contains(args[0]))
                        ? Tristate.TRUE : Tristate.UNDEFINED));
        return proxy(User.class, Map.of(
                "getUniqueId", args -> id,
                "getInheritedGroups", args -> inherited(holder).stream().map(this::group).toList(),
                "getCachedData", args -> proxy(CachedDataManager.class, Map.of("getPermissionData", data -> permissionData))));
    }

    private Group group(String name) {
        return proxy(Group.class, Map.of("getName", args -> name));
    }

    /** The holder's groups and their parents, transitively. */
    private Set<String> inherited(Holder holder) {
        Set<String> found = new LinkedHashSet<>();
        Deque<String> pending = new ArrayDeque<>(holder.parents);
        while (!pending.isEmpty()) {
            String name = pending.pop();
            if (groups.containsKey(name) && found.add(name)) {
                pending.addAll(groups.get(name).parents);
            }
        }
        return found;
    }

    private static String lower(Object name) {
        return name.toString().toLowerCase(Locale.ROOT);
    }

    /** An instance of the interface that answers the named methods and refuses every other. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        // Any method not named in answers, apart from equals, hashCode and toString, throws
        // UnsupportedOperationException, where LuckPerms implements every API method.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return type.getSimpleName();
                default:
                    Function<Object[], Object> answer = answers.get(method.getName());
                    if (answer == null) {
                        throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
                    }
                    return answer.apply(args);
            }
        }));
    }
}
