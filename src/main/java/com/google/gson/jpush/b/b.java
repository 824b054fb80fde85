/*
 * Gives the library's internal access hook for promoting a pending object property name so it can
 * be read as a value. A tree-backed reader does this itself. For a streaming JsonReader the method
 * rewrites the reader's cached peek code in place. Any other pending code is rejected with an
 * IllegalStateException whose message joins z fragments with the reader's peek(), access$5300, u()
 * and getPath() results.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.JsonReaderInternalAccess;
import com.google.gson.jpush.internal.a.JsonTreeReader;

final class b extends JsonReaderInternalAccess
{
   private static final String[] z;

   /**
    * z is filled by XORing every char of each entry with a key picked by the char's index mod 5,
    * then interning the result.
    */
   static
   {
      String[] strings = new String[]{"", "", "", ""};
      for (int n = 0; n < strings.length; n++)
      {
         char[] chars = strings[n].toCharArray();
         int i = 0;
         do
         {
            int key;
            switch (i % 5)
            {
            case 0:
               key = 27;
               break;
            case 1:
               key = 32;
               break;
            case 2:
               key = 76;
               break;
            case 3:
               key = 35;
               break;
            default:
               key = 44;
               break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
         } while (i < chars.length);
         strings[n] = new String(chars).intern();
      }
      z = strings;
   }

   @Override
   public final void promoteNameToValue(JsonReader reader)
   {
      if(reader instanceof JsonTreeReader)
      {
         ((JsonTreeReader)reader).promoteNameToValue();
      } else
      {
         // A cached code of 0 is replaced by the code that access$5100 computes before the mapping
         // below.
         int peeked = reader.peeked;
         if(peeked == 0)
         {
            peeked = JsonReader.access$5100(reader);
         }

         // Only codes 13, 12 and 14 are accepted, mapped to 9, 8 and 10. The new code is written
         // back so that the reader's next call sees it.
         if(peeked == 13)
         {
            reader.peeked = 9;
         } else if(peeked == 12)
         {
            reader.peeked = 8;
         } else
         {
            if(peeked != 14)
            {
               throw new IllegalStateException(new StringBuilder(z[2]).append(reader.peek()).append(z[0])
                     .append(JsonReader.access$5300(reader)).append(z[1]).append(reader.u()).append(z[3])
                     .append(reader.getPath()).toString());
            }

            reader.peeked = 10;
         }
      }
   }
}
