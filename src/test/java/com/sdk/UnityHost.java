/*
 * Plays the game's side without a device: a single Robolectric test sets up AndHelper. For each
 * call in the calls property, it looks up a public method by name and argument count, invokes it,
 * and prints what it returned or threw. After each call it idles the main looper so the stubs'
 * posted work finishes, and prints every screen the call started.
 */
package com.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The start, playing Unity's part: calls AndHelper's methods by name from -Dcalls="name arg arg;name". */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AndHelper activity = Robolectric.buildActivity(AndHelper.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isBlank()) {
                continue;
            }
            // The added space makes a bare name still split in two: "gamelogout" gives
            // ["gamelogout", ""], so nameAndRest[1] always exists.
            String[] nameAndRest = (call.trim() + " ").split(" ", 2);
            System.out.println("> " + call.trim());
            invoke(activity, nameAndRest[0], nameAndRest[1].trim());
            shadowOf(Looper.getMainLooper()).idle();
            Intent screen;
            while ((screen = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("screen opened: " + screen + " " + screen.getExtras());
            }
        }
    }

    private static void invoke(AndHelper activity, String name, String rest) throws IllegalAccessException {
        for (Method method : AndHelper.class.getMethods()) {
            int count = method.getParameterCount();
            // The limit keeps spaces inside the last argument: with two parameters "2 gold bar"
            // gives "2" and "gold bar"; a method with no parameters only matches an empty rest.
            String[] parts = rest.isEmpty() ? new String[0] : rest.split(" ", count);
            if (!method.getName().equals(name) || parts.length != count) {
                continue;
            }
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                // Only int parameters are parsed; a non-number there throws NumberFormatException
                // and ends the run.
                args[i] = method.getParameterTypes()[i] == int.class ? Integer.parseInt(parts[i]) : parts[i];
            }
            try {
                Object value = method.invoke(activity, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("returned: " + (value instanceof byte[] ? new String((byte[]) value) : value));
                }
            } catch (InvocationTargetException e) {
                System.out.println("threw: " + e.getCause());
            }
            return;
        }
        System.out.println("no public method " + name + " for \"" + rest + "\"");
    }
}
