/*
 * Each constant splits its space-separated keywords into a Set, and Set.of would reject a repeated
 * word. isKeyword lowercases the word first when ignoreCase is set, so SQL accepts "SELECT", while
 * JAVA_JSON matches exact case only.
 */
package t3.utils.text;

import java.util.Set;

/** The keywords an editor colours, per language. */
public enum TextSyntax {
    JAVA_JSON(false, "var let const function return new this if else for while true false null "
            + "ObjectId ISODate NumberLong NumberInt NumberDecimal"),
    SQL(true, "select from where and or not in is null like between as join inner left right outer on "
            + "group by order having limit offset insert into values update set delete distinct");

    private final boolean ignoreCase;
    private final Set<String> keywords;

    TextSyntax(boolean ignoreCase, String keywords) {
        this.ignoreCase = ignoreCase;
        this.keywords = Set.of(keywords.split(" "));
    }

    public boolean isKeyword(String word) {
        return keywords.contains(ignoreCase ? word.toLowerCase() : word);
    }
}
