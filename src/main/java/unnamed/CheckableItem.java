package unnamed;

/**
 * A label with a checked flag. The summary can be set but is not read in this class.
 */
public class CheckableItem {
    private String label;
    private String summary;
    private boolean checked;

    public CheckableItem(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    public String getLabel() {
        return this.label;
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
