/*
 * Holds two strings and converts them to and from bytes through CryptoUtil2, stored as a HashMap
 * under the keys "0" and "1".
 */
package com.obbedex.services.external.hex;

import java.util.HashMap;

public class StringPair2 {
   public String first;
   public String second;

   public static StringPair2 fromBytes(byte[] bytes) {
      HashMap map;
      try {
         // Returns null when the decoded object is not a HashMap; a missing key leaves the
         // matching field null.
         map = (HashMap)CryptoUtil2.fromBytes(bytes);
      } catch (ClassCastException e) {
         return null;
      }

      StringPair2 pair = new StringPair2();
      pair.first = (String)map.remove("0");
      pair.second = (String)map.remove("1");
      return pair;
   }

   public byte[] toBytes() {
      HashMap map = new HashMap();
      map.put("0", this.first);
      map.put("1", this.second);
      byte[] bytes = CryptoUtil2.toBytes(map);
      return bytes;
   }
}
