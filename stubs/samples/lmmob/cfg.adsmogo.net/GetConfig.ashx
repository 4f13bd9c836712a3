{"extra":{"bgRed":255,"bgGreen":255,"bgBlue":255,"fgRed":0,"fgGreen":0,"fgBlue":0,"locationOn":0,"timestamp":1700000000},
 "rations":[{"type":46,"key":"sample-lmmob-key","nid":"n46"}]}
