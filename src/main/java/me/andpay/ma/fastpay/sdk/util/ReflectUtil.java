/*
 * Reflection helpers that sort classes into simple, string, number, boolean, date, array,
 * collection or map types, and build accessor names for fields. They also gather the fields and
 * methods of a class and its superclasses by recursion, with the class's own members first,
 * stopping before Object.
 */
package me.andpay.ma.fastpay.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtil {

	public static String getFieldAccessorName(Field field, String accestorType) {
		if (field == null) {
			return null;
		}
		// Only primitive boolean turns a get prefix into is, while Boolean keeps get; a boolean
		// field active gives isActive for get and setActive for set.
		if ("get".equals(accestorType) && boolean.class.isAssignableFrom(field.getType())) {
			accestorType = "is";
		}

		return accestorType + field.getName().substring(0, 1).toUpperCase()
				+ field.getName().substring(1);
	}

	public static boolean isArray(Class<?> clazz) {
		return clazz != null && clazz.isArray();
	}

	public static boolean isCollection(Class<?> clazz) {
		return clazz != null && Collection.class.isAssignableFrom(clazz);
	}

	public static boolean isMap(Class<?> clazz) {
		return clazz != null && Map.class.isAssignableFrom(clazz);
	}

	public static boolean isStringType(Class<?> clazz) {
		return clazz != null
				&& (String.class.isAssignableFrom(clazz)
						|| char.class.isAssignableFrom(clazz) || Character.class
						.isAssignableFrom(clazz));
	}

	public static boolean isBooleanType(Class<?> clazz) {
		return clazz != null
				&& (boolean.class.isAssignableFrom(clazz) || Boolean.class
						.isAssignableFrom(clazz));
	}

	public static boolean isNumberType(Class<?> clazz) {
		return clazz != null
				&& (byte.class.isAssignableFrom(clazz)
						|| short.class.isAssignableFrom(clazz)
						|| int.class.isAssignableFrom(clazz)
						|| long.class.isAssignableFrom(clazz)
						|| float.class.isAssignableFrom(clazz)
						|| double.class.isAssignableFrom(clazz) || Number.class
							.isAssignableFrom(clazz));
	}

	/**
	 * Unlike the other tests this needs a non-null clazz, because getSimpleName is reached when
	 * the earlier tests fail. Date and BigDecimal match by simple name only, so a class with
	 * either name in any package counts.
	 */
	public static boolean isSimpleType(Class<?> clazz) {
		return isBooleanType(clazz)
				|| isNumberType(clazz)
				|| isStringType(clazz)
				|| Object.class.equals(clazz)
				|| "Date".equals(clazz.getSimpleName())
				|| "BigDecimal".equals(clazz.getSimpleName());
	}

	public static boolean isDateType(Class<?> clazz) {
		return clazz != null && "Date".equals(clazz.getSimpleName());
	}

	/**
	 * Methods are keyed by name alone, so overloads and overrides share a key; the last one in
	 * getAllMethods order wins, and that order puts superclass methods after the class's own.
	 */
	public static Map<String, Method> getMethodMap(Class clazz) {
		Method[] methods = getAllMethods(clazz);
		Map<String, Method> result = new HashMap<String, Method>();
		for (Method method : methods) {
			result.put(method.getName(), method);
		}
		return result;
	}

	public static Field[] getAllFields(Class clazz) {
		Field[] declaredFields = clazz.getDeclaredFields();
		// The recursion needs a superclass chain ending at Object: for Object itself, an interface
		// or a primitive, getSuperclass is null and the next call fails.
		if (!Object.class.equals(clazz.getSuperclass())) {
			Field[] superFields = getAllFields(clazz.getSuperclass());
			int ownCount = declaredFields.length;
			// copyOf grows the array with the own fields still at the front, and arraycopy fills
			// the tail from ownCount with the inherited ones.
			declaredFields = Arrays.copyOf(declaredFields,
					declaredFields.length + superFields.length);
			System.arraycopy(superFields, 0, declaredFields, ownCount,
					superFields.length);
		}
		return declaredFields;
	}

	public static Method[] getAllMethods(Class clazz) {
		Method[] declaredMethods = clazz.getDeclaredMethods();
		if (!Object.class.equals(clazz.getSuperclass())) {
			Method[] superMethods = getAllMethods(clazz.getSuperclass());
			int ownCount = declaredMethods.length;
			declaredMethods = Arrays.copyOf(declaredMethods,
					declaredMethods.length + superMethods.length);
			System.arraycopy(superMethods, 0, declaredMethods, ownCount,
					superMethods.length);
		}
		return declaredMethods;
	}

}
