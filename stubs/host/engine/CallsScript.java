package engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorriria.hoe.HOEActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the engine's calling side: runs the calls in a text file, one a line ("#" starts a
 * comment): the name of a public static method of HOEActivity, then its arguments, separated by
 * spaces and converted by the method's parameter types (long, boolean, String; a List from
 * comma-separated items; a HashMap from comma-separated key=value pairs). After each call the
 * main looper runs what was posted, and the returned value is printed.
 */
public final class CallsScript {

	public static void run(File file) throws Exception {
		for (String line : Files.readAllLines(file.toPath())) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#"))
				continue;
			Method method = find(words[0]);
			Class<?>[] types = method.getParameterTypes();
			if (types.length != words.length - 1)
				throw new IllegalArgumentException(words[0] + " takes " + types.length + " arguments: " + line);
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; ++i)
				args[i] = convert(types[i], words[i + 1]);
			System.out.println("engine -> " + line.trim());
			Object result = method.invoke(null, args);
			shadowOf(Looper.getMainLooper()).idle();
			if (method.getReturnType() != void.class)
				System.out.println("returned " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
		}
	}

	private static Method find(String name) {
		for (Method m : HOEActivity.class.getMethods())
			if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()))
				return m;
		throw new IllegalArgumentException("HOEActivity has no public static method " + name);
	}

	private static Object convert(Class<?> type, String word) {
		if (type == long.class)
			return Long.parseLong(word);
		if (type == boolean.class)
			return Boolean.parseBoolean(word);
		if (type == List.class)
			return new ArrayList<String>(Arrays.asList(word.split(",")));
		if (type == HashMap.class) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (String pair : word.split(",")) {
				String[] kv = pair.split("=", 2);
				map.put(kv[0], kv[1]);
			}
			return map;
		}
		return word;
	}
}
