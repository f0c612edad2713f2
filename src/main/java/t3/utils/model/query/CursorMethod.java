package t3.utils.model.query;

/** One call of a shell cursor chain, such as sort({a: 1}), with its evaluated arguments. */
public class CursorMethod {
    private final String name;
    private final Object[] args;

    public CursorMethod(String name, Object[] args) {
        this.name = name;
        // The array is kept, not copied; getArgs returns that same array.
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public Object[] getArgs() {
        return args;
    }
}
