package sample;

import java.util.List;
import java.util.Map;

/** Holds items. */
public class Sample {
	/** The items. */
	List<String> items;

	/** Makes one. */
	Sample() {
	}

	/** Runs. */
	void run() {
	}

	/** Inner part. */
	static class Inner {
		Map<String, String> map;
	}

	/** Colors. */
	enum Color { RED }
}

@interface Tag {
}
