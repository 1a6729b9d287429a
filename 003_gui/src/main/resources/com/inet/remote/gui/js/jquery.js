// Script that the Echo2 main page includes as jquery; no Echo2 screen of this program calls jQuery, so it holds no code.
