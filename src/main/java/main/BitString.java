package main;

public class BitString {
    char[] bits = new char[24];

    public BitString(String bitString) {
        bits = bitString.toCharArray();
    }

    public void setBit(int index, boolean value) {
        if (value) {
            bits[index - 1] = '1';
        } else {
            bits[index - 1] = '0';
        }
        Main.notes.modified = true;
    }

    public boolean getBit(int index) {
        if (bits[index - 1] == '1') {
            return true;
        } else {
            return false;
        }
    }

    public boolean anySet() {
        for (int i = 0; i < bits.length; i++) {
            if (bits[i] == '1') {
                return true;
            }
        }
        return false;
    }

    public String toBitString() {
        return new StringBuffer(24).append(bits).toString();
    }
}
