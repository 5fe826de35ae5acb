// Stand-in for SuperNova-Emoji's hani.momanii.supernova_emoji_library.Helper.EmojioneHelper (not served by a registry): the member the app calls; it has no shortname table, so text is handed back as it is.
package hani.momanii.supernova_emoji_library.Helper;

public class EmojioneHelper {
    public static String shortnameToUnicode(String input, boolean removeIfUnsupported) {
        return input;
    }
}
