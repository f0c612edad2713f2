package t3.utils.model.query;

import java.util.ArrayList;

/** The calls of a find statement in source order. */
public class CursorMethodChain extends ArrayList<CursorMethod> {
}
