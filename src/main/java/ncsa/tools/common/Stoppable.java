/*
 * One method, halt, through which a running component is asked to stop.
 */
package ncsa.tools.common;

public interface Stoppable {
	void halt();
}
