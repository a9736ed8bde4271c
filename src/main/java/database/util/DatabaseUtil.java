package database.util;

import java.util.regex.Pattern;

/**
 * This class records some common string to determine the properties of a name
 *
 * @see database.DatabaseManager
 */
public class DatabaseUtil {

    /**
     * \w is [A-Za-z0-9_], and * also matches the empty string, so isLegalName needs its own length
     * check.
     */
    private static Pattern wordPattern = Pattern.compile("^\\w*$");
    /**
     * Only the first character is tested: "1abc" matches and "a1" does not.
     */
    private static Pattern numberStartPattern = Pattern.compile("^[0-9]");
    /**
     * For isLegalName, "user_1" passes while "", "1user", "user_" and "user-1" all fail.
     */
    private static Pattern underlineEndPattern = Pattern.compile("_$");

    /**
     * This method makes sure the table name is valid
     *
     * @param name table name
     * @return true if the input is a valid table name; false otherwise
     */
    public static boolean isLegalName(String name) {
        // 1. not empty name
        // 2. only contains 0 ~ 9, a ~ z, A ~ Z, _
        // 3. table name shall not start with a number
        // 4. table name shall not end with any underline. "_"
        return name.length() != 0 && isWord(name)
                && !isStartWithNumber(name)
                && ! isEndWithUnderLine(name);
    }

    /**
     * This method makes sure the input string only contains 0 ~ 9, a ~ z, A ~ Z, _
     *
     * @param s the input
     * @return true if only contains 0 ~ 9, a ~ z, A ~ Z, _
     */
    public static boolean isWord(String s) {
        return wordPattern.matcher(s).find();
    }

    /**
     * This method checks if the input string starts with numbers ( 0 ~ 9)
     *
     * @param s the input
     * @return true if it starts with 0 ~ 9
     */
    public static boolean isStartWithNumber(String s) {
        return numberStartPattern.matcher(s).find();
    }

    /**
     * This method checks if the input string ends with underline ( _ )
     *
     * @param s the input
     * @return true if it ends with  '_'
     */
    public static boolean isEndWithUnderLine(String s) {
        return  underlineEndPattern.matcher(s).find();
    }
}
