/*
 * Base for entities with an id and a name. Gson reads the name from either a "title" or a "name"
 * key and writes it as "title".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class NamedEntity {
    @SerializedName("id")
    private long id;
    @SerializedName(value="title", alternate={"name"})
    private String name;

    public NamedEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public NamedEntity(){

    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
