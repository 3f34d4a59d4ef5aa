package com.a.a.a;

/*
 * Stand-in for the view-animation library's listeners (the library is not served): b_2 is told
 * when an animation stops.
 */
public class b {
    public interface b_2 {
        void a();
    }
}
