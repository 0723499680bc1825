package compat;

public class HostActivity {
}
