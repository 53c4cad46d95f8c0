/*
 * Copies the outcome of a finished task into a completion source, and type selects how. Mode 0 and
 * any unlisted value set the result or error through c and b; mode 1 uses k on the source's task
 * and the source's a instead. When the task neither succeeded nor holds an error, for example
 * after cancellation, nothing is set and the source stays pending. The method always returns null.
 */
package app.tasks2;

public final class TaskResultRelay implements c6.a_2 {
    public final int type;
    public final c6.h_2 completionSource;

    public TaskResultRelay(int kind, c6.h_2 src) {
        this.type = kind;
        this.completionSource = src;
    }

    @Override
    public final Object s(c6.g_2 task) {
        int kind = this.type;
        c6.h_2 cs = this.completionSource;
        switch (kind) {
            case 0:
                if (task.f()) {
                    cs.c(task.e());
                } else if (task.d() != null) {
                    cs.b(task.d());
                }
                return null;
            case 1:
                Boolean bool = Boolean.valueOf(task.f());
                if (bool.booleanValue()) {
                    Object result = task.e();
                    cs.a.k(result);
                } else if (task.d() != null) {
                    cs.a(task.d());
                }
                return null;
            default:
                Boolean bool2 = Boolean.valueOf(task.f());
                if (bool2.booleanValue()) {
                    cs.c(task.e());
                } else if (task.d() != null) {
                    cs.b(task.d());
                }
                return null;
        }
    }
}
