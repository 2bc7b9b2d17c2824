# Sample start script: bin/server -script home/samples/demo
# Makes the sample folders under /tmp/iwaf, starts the sample channel and the invoice chain,
# then gives the console back. __iwaf__ is the server's Main instance.
import os
for d in ['repository', 'out', 'in', 'ack', 'emit', 'orders', 'error']:
    if not os.path.isdir('/tmp/iwaf/' + d):
        os.makedirs('/tmp/iwaf/' + d)
for line in __iwaf__.processAE('home/samples/ae/startchannel.xml', None):
    print line
__iwaf__.getIWAF().activateChain('invoice')
print 'Channel inbox and chain invoice are running: drop files into /tmp/iwaf/in and /tmp/iwaf/orders.'
__iwaf__.addKeyboard()
