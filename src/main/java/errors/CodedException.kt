package errors

class CodedException(val code: Int) : Exception("Error code $code")
