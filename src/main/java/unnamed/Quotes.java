package unnamed;

/**
 * One row of the musicquotes table: the quote text (column data) and its author.
 */
public class Quotes {
	private String data;
	private String author;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
