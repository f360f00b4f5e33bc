/*
 * Writes a site parameter and a context parameter of space 1001 through ParamsImpl and prints each
 * value as read back. It then builds a HttpRequestBodyGenerator on a client of its own and prints
 * one generated shared_space_user and the update body made from it.
 */
import com.hp.mqm.qa.rest.api.datagenerator.EntityData;
import com.hp.mqm.qa.rest.api.datagenerator.HttpRequestBodyGenerator.EntityCreationData;
import com.hp.mqm.qa.rest.api.octane.rest.client.entitybodygenerator.HttpRequestBodyGenerator.HttpRequestBodyGenerator;
import com.hp.mqm.qa.rest.api.octane.rest.client.impl.ParamsImpl;
import com.hp.mqm.qa.rest.api.octane.rest.client.impl.RestClientImpl;

/** Sets and reads back parameters, and prints generated bodies. Arguments: URL USER PASSWORD. */
public class Example {
    public static void main(String[] args) {
        ParamsImpl params = new ParamsImpl(args[0], args[1], args[2]);
        params.setParam("LOG_LEVEL", "DEBUG");
        System.out.println("Site parameter LOG_LEVEL set to DEBUG, read back: " + params.getParam("LOG_LEVEL"));
        params.setContextParam("1001", "LOG_LEVEL", "TRACE");
        System.out.println("Context parameter LOG_LEVEL of space 1001 set to TRACE, read back: " + params.getContextParam("1001", "LOG_LEVEL"));

        // RestClientImpl signs in on its first request, so this client makes a sign-in of its own.
        HttpRequestBodyGenerator generator = new HttpRequestBodyGenerator(new RestClientImpl(args[0], args[1], args[2]));
        // No fixed values are given, so the generator chooses the field values.
        EntityData user = generator.generateEntity(new EntityCreationData("shared_space_user", 1, new EntityData()));
        System.out.println("Generated shared_space_user: " + user);
        System.out.println("Update body for it: " + generator.updateEntity("shared_space_user", user));
    }
}
