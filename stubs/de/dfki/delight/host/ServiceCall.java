/*
 * Stand-in for the maker's Delight host, which loads the tweekreco services and calls their
 * public methods by name. The host is not here; this class does its part for one call from the
 * command line:
 *   ServiceCall <service class> <method name> <JSON array of the arguments>
 * It gets the service object as the host does (the static getSingleton() where the class has
 * one, else a new instance), picks the overload whose parameter types fit the JSON values,
 * converts them with Gson, calls the method and prints the result as JSON.
 */
package de.dfki.delight.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class ServiceCall
{
	public static void main(String[] args) throws Throwable
	{
		if (args.length != 3)
		{
			System.out.println("ServiceCall <service class> <method name> <JSON array of the arguments>");
			return;
		}
		Class<?> serviceClass = Class.forName(args[0]);
		JsonArray jsArgs = JsonParser.parseString(args[2]).getAsJsonArray();
		for (Method method : serviceClass.getMethods())
		{
			if (!method.getName().equals(args[1]) || !fits(method.getParameterTypes(), jsArgs))
				continue;
			Object[] oaArgs = new Object[jsArgs.size()];
			for (int i = 0; i < oaArgs.length; i++)
				oaArgs[i] = new Gson().fromJson(jsArgs.get(i), method.getGenericParameterTypes()[i]);
			try
			{
				Object result = method.invoke(service(serviceClass), oaArgs);
				System.out.println(new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create().toJson(result));
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
			return;
		}
		throw new NoSuchMethodException(args[0] + "." + args[1] + " for the arguments " + jsArgs);
	}

	protected static Object service(Class<?> serviceClass) throws ReflectiveOperationException
	{
		try
		{
			return serviceClass.getMethod("getSingleton").invoke(null);
		}
		catch (NoSuchMethodException e)
		{
			return serviceClass.getDeclaredConstructor().newInstance();
		}
	}

	/** Numbers fit number types, strings String, arrays collections, null any object type. */
	protected static boolean fits(Class<?>[] caParameterTypes, JsonArray jsArgs)
	{
		if (caParameterTypes.length != jsArgs.size())
			return false;
		for (int i = 0; i < caParameterTypes.length; i++)
		{
			Class<?> type = caParameterTypes[i];
			JsonElement jsArg = jsArgs.get(i);
			boolean bFits;
			if (jsArg.isJsonNull())
				bFits = !type.isPrimitive();
			else if (jsArg.isJsonArray())
				bFits = Collection.class.isAssignableFrom(type) || type.isArray();
			else if (jsArg.isJsonObject())
				bFits = !type.isPrimitive() && !type.isArray() && !Collection.class.isAssignableFrom(type);
			else if (jsArg.getAsJsonPrimitive().isNumber())
				bFits = (type.isPrimitive() && type != boolean.class) || Number.class.isAssignableFrom(type);
			else if (jsArg.getAsJsonPrimitive().isBoolean())
				bFits = type == boolean.class || type == Boolean.class;
			else
				bFits = type == String.class;
			if (!bFits)
				return false;
		}
		return true;
	}
}
