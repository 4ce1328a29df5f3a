/*
 * Consumer that casts each accepted object to rw6 and calls its y method with the stored result.
 */
package unnamed;

public final class ResultConsumer implements pt9 {
    public final qv8 result;

    public ResultConsumer(qv8 result) {
        this.result = result;
    }

    @Override
    public final void accept(Object obj) {
        ((rw6) obj).y(this.result);
    }
}
