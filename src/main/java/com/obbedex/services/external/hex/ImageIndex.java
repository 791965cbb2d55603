package com.obbedex.services.external.hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 图片缓存索引（cache.xml 的内容）：每条记录是 (url 摘要, 文件名 + 文件长度)。
 */
public class ImageIndex {
   public ArrayList<StringPair2> entries;

   public static ImageIndex fromBytes(byte[] bytes) {
      if (bytes == null) {
         return null;
      }
      try {
         ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
         ArrayList<?> flat = (ArrayList<?>) in.readObject();
         in.close();
         ImageIndex index = new ImageIndex();
         index.entries = new ArrayList<>();
         for (int i = 0; i + 1 < flat.size(); i += 2) {
            StringPair2 pair = new StringPair2();
            pair.first = (String) flat.get(i);
            pair.second = (String) flat.get(i + 1);
            index.entries.add(pair);
         }
         return index;
      } catch (IOException | ClassNotFoundException | ClassCastException e) {
         Logger2.log(e);
         return null;
      }
   }

   public byte[] toBytes() {
      ArrayList<String> flat = new ArrayList<>();
      if (this.entries != null) {
         for (StringPair2 pair : this.entries) {
            flat.add(pair.first);
            flat.add(pair.second);
         }
      }
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         ObjectOutputStream stream = new ObjectOutputStream(out);
         stream.writeObject(flat);
         stream.close();
         return out.toByteArray();
      } catch (IOException e) {
         Logger2.log(e);
         return new byte[0];
      }
   }
}
