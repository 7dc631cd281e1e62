/*
 * Runs a command string through sh -c and returns its combined output: stderr lines gathered by a
 * background thread, followed by stdout lines, trimmed of surrounding whitespace. The error thread
 * is joined before its buffer is read, and the process is awaited only after both streams are
 * drained. Any exception is logged and turns into an empty string, and both readers are closed
 * again in the finally block whether or not the run succeeded.
 */
package com.baidu.antispam.common

import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader

object ShellExecutor {

    fun runShell(command: String): String {
        val logTag = "ShellUtil"
        var br: BufferedReader? = null
        var brError: BufferedReader? = null
        try {
            // Handing the whole string to sh -c lets it contain pipes, redirection and several
            // commands.
            val process = Runtime.getRuntime().exec(arrayOf("sh", "-c", command))
            val builder = StringBuilder()
            val errorBuilder = StringBuilder()

            // Stderr is collected on its own thread while stdout is read, and error lines are put
            // first in the result.
            val errorReader = BufferedReader(InputStreamReader(process.errorStream))
            brError = errorReader
            val errorThread = Thread {
                try {
                    do {
                        val tmp = errorReader.readLine()
                        // Reading stops at end of stream.
                        if (tmp == null) {
                            break
                        }
                        errorBuilder.append(tmp)
                        errorBuilder.append("\n")
                    } while (tmp != null)
                } catch (e: IOException) {
                    AntiSpamLog.logThrowable(e)
                }
            }
            errorThread.start()

            br = BufferedReader(InputStreamReader(process.inputStream))
            do {
                val tmp = br.readLine()
                if (tmp == null) {
                    break
                }
                builder.append(tmp)
                builder.append("\n")
            } while (tmp != null)

            br.close()

            // Joining first makes errorBuilder complete and visible to this thread before it is
            // prepended.
            errorThread.join()
            errorReader.close()
            builder.insert(0, errorBuilder)

            // Waits only after all output has been read.
            val exitValue = process.waitFor()
            // A non-zero exit is only printed to stderr; the collected output is still returned.
            if (exitValue != 0) {
                System.err.println("exit value = $exitValue")
            }

            AntiSpamLog.logInfo(
                logTag,
                "command : $command" +
                "==========================================\n" +
                "feedback : ${builder}"

            )
            // trim() drops the newline appended after the last line, so one line of output comes
            // back without it.
            return builder.toString().trim()
        } catch (e: InterruptedException) {
            AntiSpamLog.logThrowable(e)
            AntiSpamLog.logError(logTag, "execShell InterruptedException")
        } catch (e: Exception) {
            AntiSpamLog.logThrowable(e)
            AntiSpamLog.logError(logTag, "execShell Exception")
        } finally {
            // Closing an already closed reader again is harmless, and this covers the paths where
            // an exception skipped the earlier closes.
            closeQuietly(br)
            closeQuietly(brError)
        }
        // Reached only after an exception, so a failed run and a run with no output both give an
        // empty string.
        return ""
    }

    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
        }
    }
}
