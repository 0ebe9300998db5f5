/*
 * Keypad text editor that turns phone key codes into characters in a StringBuffer with an
 * insertion cursor. In letter mode, handleKey makes a repeat press of the same key replace the
 * character before the cursor with the next one in that key's keyTable row, while another key
 * inserts a fresh character. Numeric mode inserts the row's last character, the digit. lastKey and
 * cycleIndex hold the cycle in progress; cursor moves, deletes and mode changes clear them so the
 * next press starts a new character.
 */
package unnamed;

/**
 * Trình soạn thảo văn bản N-keypad
 */
public final class T9TextEditor
{
    // Trạng thái nhập
    public byte inputMode = 0;  // 0=multi-tap, 1=numeric
    public byte caseMode = 2;   // 2=lowercase, 3=uppercase
    public StringBuffer text;
    /**
     * Key code whose row is being cycled, or 0 when the next press must insert a new character.
     */
    public int lastKey;
    /**
     * Position within that row of the character now before the cursor.
     */
    public int cycleIndex;

    // Multi-tap lookup table
    public final char[][] keyTable = {
        {' ', '0'},  // key 0
        {'.', ',', '?', '!', '@', '-', '_', '1'},  // key 1
        {'a', 'b', 'c', '2'},  // key 2
        {'d', 'e', 'f', '3'},  // key 3
        {'g', 'h', 'i', '4'},  // key 4
        {'j', 'k', 'l', '5'},  // key 5
        {'m', 'n', 'o', '6'},  // key 6
        {'p', 'q', 'r', 's', '7'},  // key 7
        {'t', 'u', 'v', '8'},  // key 8
        {'w', 'x', 'y', 'z', '9'},  // key 9
        {':', ';', '@', '*', '\'', '"', '-', '_', '(', ')', '/', '\\', '=', '#', '&', '^', '+', '%', '[', ']', '<', '>', '{', '}'},  // key * (multi-tap)
        {'*', '/', '+', '-', '.', '#'},  // key * (numeric)
        {'#'}  // key # (numeric)
    };

    // Cursor và trạng thái mặt nạ
    public int cursor = 0;
    /**
     * When set, letter-mode keys no longer insert or cycle, handleKey and insertChar stop updating
     * lastKeyTime, and getMaskedText always reveals the character before the cursor.
     */
    public boolean masked = false;
    /**
     * Time of the last key handled while not masked; drives the one-second reveal in getMaskedText
     * and the masked digit replacement.
     */
    public long lastKeyTime = 0L;

    /**
     * Tạo trình soạn thảo mới với nội dung ban đầu
     */
    public T9TextEditor(String initialText) {
        // clear must run first because text is still null and is created there.
        clear();
        text.append(initialText);
        cursor = initialText.length();
    }

    /**
     * Chuyển đổi chế độ nhập (multi-tap/numeric/case)
     */
    public final void cycleInputMode() {
        // Clearing the cycle makes the next key insert instead of overwriting a character typed in
        // the old mode.
        cycleIndex = 0;
        lastKey = 0;

        if (inputMode == 0 && caseMode == 2) {
            // multi-tap lowercase → multi-tap uppercase
            inputMode = 0;
            caseMode = 3;
        } else if (inputMode == 0 && caseMode == 3) {
            // multi-tap uppercase → numeric
            inputMode = 1;
            caseMode = 2;
        } else {
            // numeric → multi-tap lowercase
            inputMode = 0;
            caseMode = 2;
        }
    }

    /**
     * Kiểm tra có phải chữ hoa không
     */
    public final boolean isUpperCase() {
        return caseMode == 3;
    }

    /**
     * Kiểm tra có phải chế độ số không
     */
    public final boolean isNumericMode() {
        return inputMode == 1;
    }

    /**
     * Lấy nội dung văn bản hiện tại
     */
    public String getText() {
        if (text.length() == 0) {
            return "";
        }
        return text.toString();
    }

    /**
     * Xóa ký tự trước con trỏ (backspace)
     */
    public void deleteChar() {
        // Deletes only when the cursor is in 1..length, yet the cursor still steps back whenever
        // it is above 0.
        if (text.length() > 0 && cursor <= text.length() && cursor > 0) {
            text.deleteCharAt(cursor - 1);
        }
        lastKey = 0;
        cycleIndex = 0;

        if (cursor > 0) {
            --cursor;
        }
    }

    /**
     * Chèn văn bản tại vị trí con trỏ
     */
    public void insertText(String str) {
        if (cursor >= text.length()) {
            // Nối thêm vào cuối
            text.append(str);
        } else {
            // Chèn vào giữa
            text.insert(cursor, str);
        }
        cursor += str.length();
    }

    /**
     * Đặt lại toàn bộ nội dung văn bản
     */
    public void setText(String str) {
        clear();
        text.append(str);
        cursor = text.length();
    }

    /**
     * Thay thế toàn bộ văn bản (xóa và ghi đè)
     */
    public void replaceAll(String str) {
        text.delete(0, text.length());
        text.append(str);
        // con trỏ quá cuối văn bản mới: về cuối, kết thúc lượt multi-tap
        if (cursor > text.length()) {
            cursor = text.length();
            lastKey = 0;
        }
    }

    /**
     * Xóa toàn bộ văn bản và reset trạng thái
     */
    private void clear() {
        // Creates the buffer on first use and empties it afterwards, so the same StringBuffer is
        // reused.
        if (text == null) {
            text = new StringBuffer();
        } else if (text.length() > 0) {
            text.delete(0, text.length());
        }

        lastKey = 0;
        cycleIndex = 0;
        cursor = 0;
    }

    /**
     * timeout is read as a millisecond timestamp; when now is more than 1000 ms past it, the cycle
     * is dropped and the press starts a new character.
     */
    public void handleKey(int key, long timeout) {
        // Cập nhật thời gian phím cuối (nếu không ở chế độ masked)
        if (!masked) {
            lastKeyTime = System.currentTimeMillis();
        }

        if (inputMode == 0 && key > 0) {
            // Xử lý multi-tap
            long currentTime = System.currentTimeMillis();

            if (currentTime - timeout > 1000L) {
                lastKey = 0;
                cycleIndex = 0;
            }

            if (!masked) {
                // In letter mode '#' only toggles upper and lower case and inserts nothing.
                if (key == '#') {
                    lastKey = 0;
                    cycleIndex = 0;
                    if (caseMode == 2) {
                        caseMode = 3;
                    } else {
                        caseMode = 2;
                    }
                } else if (key == '*') {
                    // '*' cycles through the 24 symbols of row 10; a repeat press overwrites the
                    // symbol before the cursor, and symbols are never upper-cased.
                    int keyIndex = 10;
                    int i = keyTable[keyIndex].length;

                    if (key == lastKey) {
                        cycleIndex++;
                        if (cycleIndex == i) {
                            cycleIndex = 0;
                        }

                        char sym = keyTable[keyIndex][cycleIndex];
                        text.setCharAt(cursor - 1, sym);
                    } else {
                        lastKey = key;
                        cycleIndex = 0;
                        char sym = keyTable[keyIndex][cycleIndex];

                        if (cursor < text.length()) {
                            text.insert(cursor, sym);
                        } else {
                            text.append(sym);
                        }
                        cursor++;
                    }
                } else if (key == lastKey) {
                    cycleIndex++;
                    // Subtracting 48 maps the codes '0'..'9' to rows 0..9; pressing '2' four times
                    // gives a, b, c, 2, and a fifth press wraps back to a.
                    int keyIndex = key - 48;
                    int charCount = keyTable[keyIndex].length;

                    if (cycleIndex == charCount) {
                        cycleIndex = 0;
                    }

                    char ch = keyTable[keyIndex][cycleIndex];
                    if (caseMode == 3) {
                        ch = Character.toUpperCase(ch);
                    }
                    text.setCharAt(cursor - 1, ch);
                } else {
                    lastKey = 0;
                    cycleIndex = 0;
                    // A different key ends the old cycle; codes outside 48..60 have no row and
                    // insert nothing.
                    int keyIndex = key - 48;

                    if (keyIndex >= 0 && keyIndex < keyTable.length) {
                        lastKey = key;
                        char ch = keyTable[keyIndex][cycleIndex];
                        if (caseMode == 3) {
                            ch = Character.toUpperCase(ch);
                        }

                        if (cursor < text.length()) {
                            text.insert(cursor, ch);
                        } else {
                            text.append(ch);
                        }
                        cursor++;
                    }
                }
            } else {
                // Sau 1 giây, phím số thay ký tự trước con trỏ bằng chính chữ số đó
                long elapsed = System.currentTimeMillis() - lastKeyTime;

                // lastKeyTime is not refreshed while masked, so this counts from the last key
                // handled while unmasked.
                if (elapsed >= 1000L) {
                    if (key >= '0' && key <= '9') {
                        lastKey = 0;
                        cycleIndex = 0;
                        int keyIndex = key - 48;

                        if (keyIndex < keyTable.length && cursor > 0) {
                            int charCount = keyTable[keyIndex].length;
                            // The last entry of rows 0..9 is the digit itself, so '5' writes '5'
                            // over the character before the cursor.
                            char ch = keyTable[keyIndex][charCount - 1];
                            text.setCharAt(cursor - 1, ch);
                        }
                    }
                }
            }
        } else if (inputMode == 1 && key > 0) {
            // Xử lý chế độ số
            long currentTime = System.currentTimeMillis();

            if (currentTime - timeout > 1000L) {
                lastKey = 0;
                cycleIndex = 0;
            }

            // Numeric '#' inserts the single '#' of row 12 and breaks any '*' cycle.
            if (key == '#') {
                lastKey = 0;
                cycleIndex = 0;
                char ch = keyTable[12][cycleIndex];

                if (cursor < text.length()) {
                    text.insert(cursor, ch);
                } else {
                    text.append(ch);
                }
                cursor++;
            } else if (key == '*') {
                // In numeric mode '*' cycles row 11: *, /, +, -, ., #.
                int keyIndex = 11;
                int charCount = keyTable[keyIndex].length;

                if (key == lastKey) {
                    cycleIndex++;
                    if (cycleIndex == charCount) {
                        cycleIndex = 0;
                    }

                    char ch = keyTable[keyIndex][cycleIndex];
                    text.setCharAt(cursor - 1, ch);
                } else {
                    lastKey = key;
                    cycleIndex = 0;
                    char ch = keyTable[keyIndex][cycleIndex];

                    if (cursor < text.length()) {
                        text.insert(cursor, ch);
                    } else {
                        text.append(ch);
                    }
                    cursor++;
                }
            } else {
                lastKey = 0;
                cycleIndex = 0;
                // Other keys insert the row's last character directly with no cycling; '7' inserts
                // '7'.
                int keyIndex = key - 48;

                if (keyIndex >= 0 && keyIndex < keyTable.length) {
                    int charCount = keyTable[keyIndex].length;
                    char ch = keyTable[keyIndex][charCount - 1];

                    if (cursor < text.length()) {
                        text.insert(cursor, ch);
                    } else {
                        text.append(ch);
                    }
                    cursor++;
                }
            }
        }
    }

    public String getMaskedText() {
        if (text.length() == 0) {
            return "";
        } else {
            StringBuffer maskedBuffer = new StringBuffer(text.toString());
            int length = text.length();
            int j = 0;

            // j becomes 1 only after more than a second idle while not masked, and then every
            // character is starred.
            if (System.currentTimeMillis() - lastKeyTime > 1000L && !masked) {
                j = 1;
            }

            // Che mọi ký tự bằng '*'; khi j == 0 thì để lộ ký tự trước con trỏ
            for (int i = 0; i < length; i++) {
                // With text "abc", cursor 3 and a recent key this yields "**c"; after a second
                // idle it yields "***".
                if (i != cursor - 1 || j != 0) {
                    maskedBuffer.setCharAt(i, (char) 42);
                }
            }

            return maskedBuffer.toString();
        }
    }

    /**
     * Clamped at 0; the cycle ends so the next key press inserts rather than overwrites.
     */
    public void moveLeft() {
        if (cursor > 0) {
            --cursor;
        }

        cycleIndex = 0;
        lastKey = 0;
    }

    public void moveRight() {
        // Clamped at the text length.
        if (cursor < text.length()) {
            ++cursor;
        }

        cycleIndex = 0;
        lastKey = 0;
    }

    public void insertChar(int key) {
        // Codes below 32 are control characters and are ignored; anything else is inserted as-is,
        // without a keyTable lookup.
        if (key < 32) {
            return;
        }

        lastKey = 0;
        cycleIndex = 0;

        if (!masked) {
            lastKeyTime = System.currentTimeMillis();
        }

        if (cursor < text.length()) {
            text.insert(cursor, (char) key);
        } else {
            text.append((char) key);
        }

        ++cursor;
    }
}
