/*
 * Stand-in for the native library that SecurityMonitor loads in its static block. The build
 * compiles it with gcc into the file that System.loadLibrary looks for under the name the code
 * passes. It holds nothing: SecurityMonitor calls no native method.
 */
