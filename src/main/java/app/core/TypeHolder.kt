package app.core

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

// Keeps the full generic type argument of its subclass for Gson: object : TypeHolder<X>() {}.type
abstract class TypeHolder<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}

typealias TypeReference<T> = TypeHolder<T>
