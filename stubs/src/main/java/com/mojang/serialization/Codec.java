// Stand-in for Mojang's DataFixerUpper (not served here): encodes values to, and parses them from, any
// format that DynamicOps describes.
package com.mojang.serialization;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }

        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    /**
     * Unlike DataFixerUpper's MapCodec, the one returned here can only feed forGetter; it has no
     * encode, decode or codec() of its own.
     */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        };
    }

    /** One entry that fails to encode fails the whole map; one that fails to parse is left out of it. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                DataResult<Map<T, T>> result = DataResult.success(new HashMap<>());
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    result = result.flatMap(map -> keyCodec.encodeStart(ops, entry.getKey()).flatMap(key ->
                            elementCodec.encodeStart(ops, entry.getValue()).map(value -> put(map, key, value))));
                }
                return result.map(ops::createMap);
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> read = new HashMap<>();
                    StringBuilder errors = new StringBuilder();
                    for (Map.Entry<T, T> entry : entries.entrySet()) {
                        keyCodec.parse(ops, entry.getKey()).flatMap(key -> elementCodec.parse(ops, entry.getValue()).map(value -> put(read, key, value)))
                                .resultOrPartial(error -> errors.append(errors.length() == 0 ? "" : "; ").append(entry.getKey()).append(": ").append(error));
                    }
                    return errors.length() == 0 ? DataResult.success(read) : DataResult.error(errors.toString(), read);
                });
            }
        };
    }

    private static <K, V> Map<K, V> put(Map<K, V> map, K key, V value) {
        map.put(key, value);
        return map;
    }
}
