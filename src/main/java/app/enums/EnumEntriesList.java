/*
 * Presents an array of enum constants as a List, answering membership and position queries from
 * each constant's ordinal instead of scanning. contains, indexOf and lastIndexOf all look only at
 * the array slot equal to the element's ordinal and compare by identity. They therefore give
 * correct answers only when the array holds the constants in ordinal order.
 */
package app.enums;

import app.data.Preconditions;
import app.tasks2.StringFormatter;

import java.io.Serializable;

import collections.AbstractList;
import collections.ArrayUtils;

public final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
   /**
    * Stored as passed in, not copied; lookups assume entries[i].ordinal() == i.
    */
   public final Enum[] entries;

   public EnumEntriesList(Enum[] entries) {
      super();
      Preconditions.checkParameterIsNotNull(entries, "entries");
      this.entries = entries;
   }

   @Override
   public int getSize() {
      return this.entries.length;
   }

   @Override
   public boolean contains(Object element) {
      if (element instanceof Enum) {
         Enum enumElement = (Enum)element;
         Preconditions.checkParameterIsNotNull(enumElement, "element");
         // Example: a constant with ordinal 2 counts as contained only if entries[2] is that very
         // same constant.
         return ((Enum)ArrayUtils.getOrNull(enumElement.ordinal(), this.entries)) == enumElement;
      } else {
         return false;
      }
   }

   @Override
   public Object get(int index) {
      Enum[] values = this.entries;
      int size = values.length;
      if (index >= 0 && index < size) {
         return this.entries[index];
      } else {
         // The message shows both values, e.g. "index: 5, size: 3".
         throw new IndexOutOfBoundsException(StringFormatter.format("index: ", index, ", size: ", size));
      }
   }

   @Override
   public int indexOf(Object element) {
      if (element instanceof Enum) {
         Enum enumElement = (Enum)element;
         Preconditions.checkParameterIsNotNull(enumElement, "element");
         int position = enumElement.ordinal();
         return ((Enum)ArrayUtils.getOrNull(position, this.entries)) == enumElement ? position : -1;
      } else {
         return -1;
      }
   }

   @Override
   public int lastIndexOf(Object element) {
      if (element instanceof Enum) {
         Enum enumElement = (Enum)element;
         Preconditions.checkParameterIsNotNull(enumElement, "element");
         // The only position indexOf checks is the element's ordinal, so the first and last match
         // are the same index.
         return this.indexOf(enumElement);
      } else {
         return -1;
      }
   }

}
