// Stand-in for SuperNova emoji's hani.momanii.supernova_emoji_library.emoji.People (not served): its DATA, here the faces block.
package hani.momanii.supernova_emoji_library.emoji;

public class People {
    public static final Emojicon[] DATA = new Emojicon[0x1F64F - 0x1F600 + 1];

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = Emojicon.fromCodePoint(0x1F600 + i);
        }
    }
}
