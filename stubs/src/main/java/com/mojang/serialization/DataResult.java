// Stand-in for Mojang's DataFixerUpper (not served here): a value, or the error that stopped it with
// what could still be read.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(String message, R partial) {
        return new DataResult<>(partial, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.of(value) : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error);
        }
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return value;
    }

    /**
     * On an error this drops any partial value, whereas DataFixerUpper still applies the function
     * to a partial value and keeps its result as the partial.
     */
    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return error == null ? function.apply(value) : error(error);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error == null || value == null ? flatMap(result -> success(function.apply(result))) : error(error, function.apply(value));
    }
}
