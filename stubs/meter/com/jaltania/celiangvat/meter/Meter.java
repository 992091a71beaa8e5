package com.jaltania.celiangvat.meter;

import com.jaltania.celiangvat.util.BCDCode;
import com.jaltania.celiangvat.util.BCDUtil;
import com.jaltania.celiangvat.util.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bluetooth battery meter, a device these machines don't have. It speaks
 * shared/protocol.md on two streams: what the app writes (fromApp) and what the app reads (toApp).
 * Everything it sends is worked out from its state, which changes only through what the app sends
 * and what its driver (a test or the start run) sets: the battery's voltage, current and direction.
 */
public class Meter {
    private static final int[] LIVE = {0xc0, 0xc1, 0xc2, 0xd0, 0xd1, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9};

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    // set by the driver
    public double volts = 12.0, amps = 0;
    public boolean charging = false;
    public boolean textOutput = false;

    // the meter's own state
    public int ratedVoltage = 100, ratedCurrent = 50, multiple = 1;
    public int presetCapacity = 1000;//tenths of Ah
    public int voltageCalibration = 100, currentCalibration = 100, temperatureCalibration = 100;
    public int relay = 0;//0 on, 99 off
    public double remainingAh = 50, cumulativeAh = 0, energyKwh = 0;
    public double zeroAmps = 0;
    public int runTime = 0;
    public int temperature = 25, internalTemperature = 30;
    public int resistance = 12;//hundredths
    public int address = 1;
    /**
     * What was measured at each second of run time: voltage, current (hundredths) and direction.
     */
    public final Map<Integer, int[]> records = new HashMap<>();

    public Meter(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /**
     * One second: with the relay on the battery's current flows and is integrated; the second is
     * recorded, then the live frame (or the text line) is sent.
     */
    public void tick() throws IOException {
        pump();
        if (relay == 0) {
            double current = current();
            double ah = current / 3600;
            remainingAh = Math.max(0, remainingAh + (charging ? ah : -ah));
            cumulativeAh += ah;
            energyKwh += volts * current / 3600 / 1000;
            runTime++;
            records.put(runTime, new int[]{value(0xc0), value(0xc1), value(0xd1)});
        }
        if (textOutput) {
            send(textLine().getBytes(StandardCharsets.US_ASCII));
        } else {
            List<Command> commands = new ArrayList<>();
            for (int reg : LIVE) {
                commands.add(new Command(value(reg), reg));
            }
            send(BCDUtil.getCommandBytes(commands.toArray(new Command[0])));
        }
    }

    /**
     * Reads what the app has sent so far, only what is there, and answers it.
     */
    public void pump() throws IOException {
        while (fromApp.available() > 0) {
            int b = fromApp.read();
            if (b == 0xbb) {
                frame.reset();
            }
            frame.write(b);
            if (b == 0xee) {
                onFrame(frame.toByteArray());
            }
        }
    }

    private void onFrame(byte[] bytes) throws IOException {
        if (bytes.length == 5 && (bytes[1] & 0xff) == 0x9a) {
            int reg = bytes[2] & 0xff;
            send(BCDUtil.getCommandBytes(new Command(value(reg), reg)));
            return;
        }
        int value = 0;
        int historyStart = -1, historyMinutes = 0;
        for (int i = 1; i < bytes.length - 2; i++) {
            int b = bytes[i] & 0xff;
            if (b < 0xa0) {
                value = value * 100 + BCDCode.hexToDec(b);
                continue;
            }
            switch (b) {
                case 0xb0:
                    presetCapacity = value;
                    break;
                case 0xb2:
                    voltageCalibration = value;
                    break;
                case 0xb3:
                    currentCalibration = value;
                    break;
                case 0xb4:
                    temperatureCalibration = value;
                    break;
                case 0xd0:
                    relay = value;
                    break;
                case 0xd2:
                    remainingAh = value / 1000.0;
                    break;
                case 0xa3:
                    cumulativeAh = 0;
                    energyKwh = 0;
                    runTime = 0;
                    records.clear();
                    break;
                case 0xa4:
                    zeroAmps = amps;
                    break;
                case 0xb8:
                    historyStart = value;
                    break;
                case 0xb9:
                    historyMinutes = value;
                    break;
            }
            value = 0;
        }
        for (int second = historyStart * 60; historyStart >= 0 && second < (historyStart + historyMinutes) * 60; second++) {
            int[] record = records.get(second);
            send(record == null ? BCDUtil.getCommandBytes(new Command(second, 0xe0))
                    : BCDUtil.getCommandBytes(new Command(second, 0xe0), new Command(record[0], 0xc0),
                    new Command(record[1], 0xc1), new Command(record[2], 0xd1)));
        }
    }

    /**
     * The calibrated current that flows, in A: none while the relay is off.
     */
    private double current() {
        return relay == 0 ? Math.max(0, amps - zeroAmps) * currentCalibration / 100 : 0;
    }

    /**
     * Battery life in minutes at the present current: until empty while discharging, until full
     * while charging.
     */
    private int life() {
        double current = current();
        if (current <= 0) {
            return 0;
        }
        double ah = charging ? Math.max(0, presetCapacity / 10.0 - remainingAh) : remainingAh;
        return (int) (ah / current * 60);
    }

    /**
     * A register's value as the meter reports it.
     */
    public int value(int reg) {
        switch (reg) {
            case 0xc0:
                return (int) Math.round(volts * voltageCalibration);
            case 0xc1:
                return (int) Math.round(current() * 100);
            case 0xc2:
                return (int) Math.round(volts * voltageCalibration / 100 * current() * 100);
            case 0xd0:
                return relay;
            case 0xd1:
                return charging ? 1 : 0;
            case 0xd2:
                return (int) Math.round(remainingAh * 1000);
            case 0xd3:
                return (int) Math.round(cumulativeAh * 1000);
            case 0xd4:
                return (int) Math.round(energyKwh * 100000);
            case 0xd5:
                return runTime;
            case 0xd6:
                return temperature * temperatureCalibration / 100 + 100;
            case 0xd7:
                return life();
            case 0xd8:
                return resistance;
            case 0xd9:
                return address;
            case 0xb0:
                return presetCapacity;
            case 0xb2:
                return voltageCalibration;
            case 0xb3:
                return currentCalibration;
            case 0xb4:
                return temperatureCalibration;
            case 0xb5:
                return ratedVoltage;
            case 0xb6:
                return ratedCurrent;
            case 0xb7:
                return multiple;
        }
        return 0;
    }

    /**
     * The status line a meter set to text output sends in place of the live frame.
     */
    private String textLine() {
        int[] fields = {value(0xc0), value(0xc1), value(0xd2), value(0xd3), value(0xd4), runTime, value(0xd6),
                internalTemperature + 100, relay == 99 ? 255 : relay, charging ? 0 : 1, life(), resistance};
        int checksum = 0;
        StringBuilder line = new StringBuilder();
        for (int field : fields) {
            checksum += field;
            line.append(',').append(field);
        }
        return ":r=" + address + "," + checksum % 100 + line + ",\r\n";
    }

    private void send(byte[] bytes) throws IOException {
        toApp.write(bytes);
        toApp.flush();
    }
}
