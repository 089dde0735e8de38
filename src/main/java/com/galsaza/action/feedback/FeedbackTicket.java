package com.galsaza.action.feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of the support desk's ticket form: its id, its title, and the options a drop-down
 * field offers.
 */
public class FeedbackTicket {
    /**
     * The id is 0 until set.
     */
    private long id;
    private String title = "";
    private String type = "";
    /**
     * This list is never null and has no setter; parseTicketFields adds options to it in place
     * through the getter.
     */
    private List<CustomFieldOptions> customFieldOptions = new ArrayList<CustomFieldOptions>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CustomFieldOptions> getCustomFieldOptions() {
        return customFieldOptions;
    }
}
