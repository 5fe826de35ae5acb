// Stand-in for SuperNova emoji's hani.momanii.supernova_emoji_library.emoji.Emojicon (not served): the members the app calls.
package hani.momanii.supernova_emoji_library.emoji;

public class Emojicon {
    private String emoji;

    private Emojicon() {
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = new String(Character.toChars(codePoint));
        return emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
