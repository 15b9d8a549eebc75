package app.network

import coroutines.o1_2
import kd.e_2
import kd.f
import kd.h_2
import qd.p0_2

/**
 * A standard HttpClient.
 *
 * The engine is closed once the client's job completes.
 */
object HttpClientHolder {
  val client: e_2 =
    run {
      val config = f<od.d_2>()
      config.apply {
        g_3 = false

        b(p0_2.d) {
          // The same value goes to all three setters.
          val timeoutDuration = 60_000L
          this.c(timeoutDuration)
          this.b(timeoutDuration)
          this.d(timeoutDuration)
        }

        // accept/decode compressed content encodings
        b(rd.d_2.d) {
          this.c()
          this.b()
        }
      }
      val engineConfig = od.d_2()
      // Runs before the engine is built, so the engine sees whatever config.d sets on
      // engineConfig.
      config.d.invoke(engineConfig)
      val engine = od.a_2(engineConfig)
      e_2(engine, config, true).also { client ->
        client.t[o1_2.b_2]!!.P(h_2(engine))
      }
    }
}
