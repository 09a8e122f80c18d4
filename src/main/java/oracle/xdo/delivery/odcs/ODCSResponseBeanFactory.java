package oracle.xdo.delivery.odcs;

import java.util.List;

/**
 * The beans that the service's JSON answers are read into (with Gson), and the client's
 * status of a call.
 */
public class ODCSResponseBeanFactory {

    /** The HTTP status of a call and the bean read from its answer. */
    public static class StatusResponse {
        private int clientErrorCode;
        /**
         * Typed as Object so it can hold any of the answer beans below; callers cast it to the
         * type they expect.
         */
        private Object details;
        private ItemList itemlist;

        public int getClientErrorCode() { return clientErrorCode; }

        public void setClientErrorCode(int clientErrorCode) { this.clientErrorCode = clientErrorCode; }

        public Object getDetails() { return details; }

        public void setDetails(Object details) { this.details = details; }

        public ItemList getItemlist() { return itemlist; }

        public void setItemlist(ItemList itemlist) { this.itemlist = itemlist; }
    }

    /** The answer to an upload; error code 0 is success. */
    public static class FileDetails {
        /**
         * Gson fills these fields through reflection, which is why there are no setters. A field
         * absent from the JSON keeps its default: 0 here and null for the message.
         */
        private int errorCode;
        private String errorMessage;

        public int getErrorCode() { return errorCode; }

        public String getErrorMessage() { return errorMessage; }
    }

    /** The answer to a folder listing. */
    public static class ItemList {
        /**
         * Null when the answer carries no items field, so callers check it before iterating.
         */
        private List<ResourceDetails> items;

        public List<ResourceDetails> getItems() { return items; }
    }

    /** One item of a folder: its id, name and type (folder or file). */
    public static class ResourceDetails {
        private String id;
        private String name;
        private String type;

        public String getId() { return id; }

        public String getName() { return name; }

        public String getType() { return type; }
    }
}
