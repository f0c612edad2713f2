package t3.utils.shell.execution;

/** Structured data the shell returned beside its text output. */
public interface ShellPayload {
}
