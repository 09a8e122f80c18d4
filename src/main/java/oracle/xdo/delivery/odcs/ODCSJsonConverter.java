package oracle.xdo.delivery.odcs;

import com.google.gson.Gson;

public class ODCSJsonConverter {


    /**
     * The logMessages flag is stored but never read by these methods.
     */
    private Gson gsonInstance = new Gson();
    boolean logMessages;


    public ODCSJsonConverter(boolean logMessages) {
        this.logMessages = logMessages;
    }

    /**
     * Function to convert a JSON string to a Java Bean Object
     *
     * @param json json string which has to be converted
     * @param clazz class type to which JSON has to be converted
     * @param <T> type of the Java Bean Object
     * @return JavaBean Object derived from the JSON string
     */
    public <T> T converttoObject(String json, Class <T> clazz) {

        // Returns null when json is null or empty, following Gson behaviour.
        return gsonInstance.fromJson(json, clazz);
    }

    /**
     * Function to convert from a JavaBeanObject to JSON
     * @param t value which needs to be converted to JSON
     * @param <T>
     * @return JSON String
     */
    public <T> String convertToJson(T t) {

        String json = gsonInstance.toJson(t);
        return json;
    }

}
