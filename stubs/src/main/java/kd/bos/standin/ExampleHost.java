// Example host: does the host platform's part of a call, on a data file, and prints the result as JSON.
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class ExampleHost {

    /** The service classes that the host creates. */
    private static final String[] SERVICES = {
            "kd.scmc.pm.mservice.gpt.BaseDataAIServiceImpl", "kd.scmc.pm.mservice.gpt.PurApplyForAIServiceImpl"};

    /** Arguments: the data file, the method's name, then one JSON value for each of its parameters. */
    public static void main(String[] args) throws Exception {
        DataLoader.load(args[0]);
        for (String serviceClass : SERVICES) {
            Object service = Class.forName(serviceClass).newInstance();
            for (Class<?> api : service.getClass().getInterfaces()) {
                for (Method method : api.getMethods()) {
                    if (method.getName().equals(args[1])) {
                        call(service, method, args);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("No service offers " + args[1]);
    }

    private static void call(Object service, Method method, String[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = i + 2 < args.length ? DataLoader.plain(JsonParser.parseString(args[i + 2])) : null;
            values[i] = types[i] == Integer.class && value != null ? ((Number) value).intValue() : value;
        }
        try {
            System.out.println(new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(method.invoke(service, values)));
        } catch (InvocationTargetException | IllegalAccessException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            System.out.println(cause.getMessage());
            System.exit(1);
        }
    }
}
