/*
 * Collects values in insertion order in one Vector and copies them out as a byte array or a Goods
 * array; each copy method returns null when nothing was added.
 */
import java.util.Vector;

public final class ObjectList {
    private Vector items = new Vector();

    public final void add(final int value) {
        this.items.addElement(new Integer(value));
    }

    public final void add(final Goods goods) {
        this.items.addElement(goods);
    }

    /**
     * Every element must have been added through add(int), since each one is cast to Integer;
     * values outside -128..127 keep only their low 8 bits.
     */
    public final byte[] toByteArray() {
        if (this.items.size() > 0) {
            final byte[] array = new byte[this.items.size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = ((Integer)this.items.elementAt(i)).byteValue();
            }
            return array;
        }
        return null;
    }

    /**
     * Every element must have been added through add(Goods), since each one is cast to Goods.
     */
    public final Goods[] toGoodsArray() {
        if (this.items.size() > 0) {
            final Goods[] array = new Goods[this.items.size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = (Goods)this.items.elementAt(i);
            }
            return array;
        }
        return null;
    }
}
