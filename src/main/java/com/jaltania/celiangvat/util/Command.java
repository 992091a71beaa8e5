package com.jaltania.celiangvat.util;

/**
 * One field of a frame: the value num, sent as BCD, followed by its register byte command.
 */
public class Command {
    /**
     * For example, new Command(2, 0xb8) asks for minute 2 in MainActivity.onHistory.
     */
    public int num;
    public int command;

    public Command(int num, int command) {
        this.num = num;
        this.command = command;
    }
}
