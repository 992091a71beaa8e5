/*
 * Builds byte frames that open with 0xBB and close with 0xEE, each ended by a checksum taken as a
 * decimal value mod 100 and sent as one packed BCD byte.
 */
package com.jaltania.celiangvat.util;

import java.util.ArrayList;
import java.util.List;

public class BCDUtil {
    /**
     * BB + 9A + HH + 校验和 ((HH+341) 模100, BCD) + EE
     * @param hour
     * @return
     */
    public static byte[] query(int hour){
        // For hour 5 the frame is BB 9A 05 46 EE: (5+341)%100 is 46, packed as 0x46, while the
        // hour goes in as its raw byte.
        byte[] bytes = new byte[]{
                (byte)0xBB,(byte)0x9A,(byte)hour,BCDCode.decToHex((hour+341)%100), (byte)0xEE
        };
        return bytes;
    }

    /**
     * BB +[BCD数据 + 命令编号]... + 校验和 (所有字节之和 模100, BCD) + EE
     * @param commands
     * @return
     */
    public static byte[] getCommandBytes(Command... commands){
        List<Integer> list = new ArrayList<>();
        list.add(0xBB);
        for (int i=0;i<commands.length;i++){
            list.addAll(intToBCD(commands[i].num));
            list.add(commands[i].command);
        }
        // The sum counts 0xBB as 187 and each BCD byte by its integer value: num 1234 with code 1
        // gives 187+18+52+1 = 258, so checksum 0x58.
        int count = 0;
        for(int i=0;i<list.size();i++){
            count+=list.get(i);
        }
        list.add(BCDCode.normalDecToHex(count%100));
        list.add( 0xEE);
        byte[] bytes = new byte[list.size()];
        for (int i=0;i<list.size();i++){
            bytes[i] =(byte)list.get(i).intValue();
        }
        return bytes;
    }

    /**
     * Splits i into base-100 pairs from the low end, packs each as BCD, then reverses to
     * big-endian: 1234 gives [0x12, 0x34], 0 gives [0], a negative number an empty list.
     */
    public static List<Integer> intToBCD(int i){
        if(i==0){
            List<Integer> list = new ArrayList<>();
            list.add(0);
            return list;
        }
        List<Integer> list = new ArrayList<>();
        while (i>0){
            int i1 = i%100;
            i/=100;
            i1 = BCDCode.normalDecToHex(i1);
            list.add(i1);
        }
        List<Integer> ls = new ArrayList<>();
        for(int i2=list.size()-1;i2>=0;i2--){
            ls.add(list.get(i2));
        }
        return ls;
    }
}
