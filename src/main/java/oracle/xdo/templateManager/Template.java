/*
 * Holds one loaded template's settings: its validity dates, file name, locale, type code, linked
 * report and layout names, and any translation templates. Translations are kept in a table keyed
 * by each translation's file name, so adding and removing both match entries by file name alone.
 */
package oracle.xdo.templateManager;

import java.util.Date;
import java.util.Hashtable;

// auxillary class to hold data per template loaded into the
// template interface
public class Template {
        public static final int MASTER_TEMPLATE = 0;
        public static final int SUB_TEMPLATE = 1;
        public static final int REGULAR_TEMPLATE = 3;

    String associatedReport;
    String associatedLayout;
    /**
     * The constructor leaves this unset, so it holds 0, the MASTER_TEMPLATE value, until something
     * in the package assigns it.
     */
    int templateType;
    Date startDate;
    Date endDate;
    String fileName;
    String locale;
    /**
     * Stays null until the first addTranslation call. The key is the translation's file name, and
     * Hashtable throws NullPointerException for a null key.
     */
    Hashtable<String, Template> translations;

    public Template( Date startDate, Date endDate, String fileName, String locale ) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.fileName = fileName;
        this.locale = locale;
    }

    public void setAssociatedReport( String reportName ) {
        this.associatedReport = reportName;
    }

    public void setAssociatedLayout( String layoutName ) {
        this.associatedLayout = layoutName;
    }

    public String getAssociatedReport() {
        return this.associatedReport;
    }

    public String getAssociatedLayout() {
        return this.associatedLayout;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setStartDate( Date startDate ) {
        this.startDate = startDate;
    }

    public void setEndDate( Date endDate ) {
        this.endDate = endDate;
    }

    public void setFileName( String fileName ) {
        this.fileName = fileName;
    }

    public void setLocale( String locale ) {
        this.locale = locale;
    }

    public Boolean addTranslation( Template translation ) {
        if (this.translations == null) {
            this.translations = new Hashtable<String, Template>();
        }
        // A second translation with an already stored file name, such as a different locale of the
        // same file, returns false and leaves the first entry in place.
        if ( this.translations.containsKey(translation.getFileName()) ) {
            return false;
        } else {
            this.translations.put(translation.getFileName(), translation);
            return true;
        }
    }

    public Boolean removeTranslation( Template translation ) {
        // The null check covers a template that never had a translation added. Any Template with
        // the same file name removes the stored entry, even if it is a different object.
        if ( ( this.translations == null ) || ( ! this.translations.containsKey(translation.getFileName()) ) ) {
            return false;
        } else {
            this.translations.remove(translation.getFileName());
            return true;
        }
    }

}
