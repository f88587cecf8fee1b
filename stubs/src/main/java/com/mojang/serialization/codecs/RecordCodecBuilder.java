// Stand-in for Mojang's DataFixerUpper (not served here): builds a codec for a two-field record; a
// missing or malformed field fails the parse.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final String name;
    private final Codec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(String name, Codec<F> codec, Function<O, F> getter) {
        this.name = name;
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private <T> DataResult<Map<T, T>> encodeInto(DynamicOps<T> ops, O input, Map<T, T> map) {
        return codec.encodeStart(ops, getter.apply(input)).map(value -> {
            map.put(ops.createString(name), value);
            return map;
        });
    }

    private <T> DataResult<F> decodeFrom(DynamicOps<T> ops, Map<T, T> map) {
        T value = map.get(ops.createString(name));
        return value == null ? DataResult.error("No key " + name) : codec.parse(ops, value);
    }

    public static final class Instance<O> {
        /**
         * Only a two-field group exists here; DataFixerUpper's Instance offers group overloads for
         * one up to sixteen fields.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
            return new P2<>(first, second);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Codec<>() {
                @Override
                public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O input) {
                    return first.encodeInto(ops, input, new LinkedHashMap<>())
                            .flatMap(map -> second.encodeInto(ops, input, map))
                            .map(ops::createMap);
                }

                @Override
                public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                    return ops.getMap(input).flatMap(map -> first.decodeFrom(ops, map)
                            .flatMap(a -> second.decodeFrom(ops, map).map(b -> constructor.apply(a, b))));
                }
            };
        }
    }
}
