// Stand-in for Mojang's DataFixerUpper (not served here): how codecs build and read one data format.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createMap(Map<T, T> map);

    DataResult<Map<T, T>> getMap(T input);
}
