package app.core;

/**
 * The work of a Task; a throw reports the task's error.
 */
public interface TaskAction {
	void run() throws Exception;
}
