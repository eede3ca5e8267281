// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

/** One backend endpoint. Runs while holding the State's lock. A thrown {@link Reply.Failure} becomes its own
 *  envelope code; any other exception becomes code "20000" with the exception's message. */
@FunctionalInterface
public interface Endpoint {
    Reply handle(Req r, State s) throws Exception;
}
