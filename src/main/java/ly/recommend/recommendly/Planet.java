package ly.recommend.recommendly;

/**
 * One Facebook friend (name and id) in the Valentine friend picker.
 */
public class Planet {

	private String name;
	private String id;

	public Planet(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
