package backend;

/** One backend endpoint. Runs while holding the State's lock. A thrown {@link Reply.Failure} becomes its own
 *  envelope code; any other exception becomes code "20000" with the exception's message. */
@FunctionalInterface
public interface Endpoint {
    Reply handle(Req r, State s) throws Exception;
}
