/*
 * Immutable holder of three values of independent types, all fixed by the constructor in final
 * fields, so a triple never changes after creation.
 */
package tuples;

/**
 * Three values kept together; AddDeviceActivity keeps a scanned lock's name, address and signal in
 * one.
 */
public class ValueTriple<A, B, C> {
    private final A first;
    private final B second;
    private final C third;

    public ValueTriple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
