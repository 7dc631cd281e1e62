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
            // Running through "sh -c" lets the command use pipes and redirection.
            val process = Runtime.getRuntime().exec(arrayOf("sh", "-c", command))
            // Waits before reading any output, so a command filling the pipe buffer can block
            // here.
            val exitValue = process.waitFor()
            if (exitValue != 0) {
                System.err.println("exit value = $exitValue")
            }

            val builder = StringBuilder()

            // Stderr is collected before stdout into one builder, so error lines come first in the
            // result.
            brError = BufferedReader(InputStreamReader(process.errorStream))
            do {
                val tmp = brError.readLine()
                // Reading stops at the first empty line as well as at end of stream, dropping
                // anything after a blank line.
                if (tmp.isNullOrEmpty()) {
                    break
                }
                builder.append(tmp)
                builder.append("\n")
            } while (!tmp.isNullOrEmpty())

            brError.close()

            br = BufferedReader(InputStreamReader(process.inputStream))
            do {
                val tmp = br.readLine()
                if (tmp.isNullOrEmpty()) {
                    break
                }
                builder.append(tmp)
                builder.append("\n")
            } while (!tmp.isNullOrEmpty())

            br.close()

            AntiSpamLog.logInfo(
                logTag,
                "command : $command" +
                "==========================================\n" +
                "feedback : ${builder}"

            )
            // A nonzero exit code is only printed; the caller still gets the collected text.
            return builder.toString().trim()
        } catch (e: InterruptedException) {
            AntiSpamLog.logThrowable(e)
            AntiSpamLog.logError(logTag, "execShell InterruptedException")
        } catch (e: Exception) {
            AntiSpamLog.logThrowable(e)
            AntiSpamLog.logError(logTag, "execShell Exception")
        } finally {
            closeQuietly(br)
            closeQuietly(brError)
        }
        // Any failure returns "", indistinguishable from a command with no output.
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
