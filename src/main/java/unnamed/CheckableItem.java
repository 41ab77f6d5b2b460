package unnamed;

/**
 * An image URI with a checked flag. The summary can be set but is not read in this class.
 */
public class CheckableItem {
    private String uri;
    private String summary;
    private boolean checked;

    public CheckableItem(String uri, boolean checked) {
        this.uri = uri;
        this.checked = checked;
    }

    public String getUri() {
        return this.uri;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
