package P2;

public abstract class g_2 {
}
