/*
 * Has no package line, so main only echoes its line list.
 */
import java.util.List;

public class Plain {
	List<String> items;
}
