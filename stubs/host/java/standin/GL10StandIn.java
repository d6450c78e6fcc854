/*
 * Stand-in for the OpenGL ES device (GL10) of a phone, which is not rebuilt here: it renders
 * nothing. Every call answers its type's default, and glGenTextures hands out fresh texture ids,
 * so the engine can run its frames under Robolectric.
 */
package standin;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn
{
	public static GL10 create()
	{
		final int[] nextId = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures"))
					{
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
						{
							ids[(Integer) args[2] + i] = nextId[0]++;
						}
					}
					// Unlike a real GL10, glGetString answers an empty string and glGetIntegerv
					// leaves its array untouched.
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
					{
						return false;
					}
					if (type == int.class)
					{
						return 0;
					}
					return type == String.class ? "" : null;
				});
	}
}
